package com.valvaza.digisaatwebview.config;

/**
 * Every endpoint is built from SERVER.
 */
public class AppConfig {

	// Version of project
	public static final int VP_VERSION = 2;

	// Metrix
	public static final boolean METRIX_ENABLED = false;
	public static final String METRIX_APP_ID = "YOUR_METRIX_APP_ID";

	// SMS Config
	public static final String SMS_ORIGIN = "ANHIVE";
	public static final String SMS_OTP_DELIMITER = ":";

	// The shop's address; the setting shop.server points it elsewhere, such as at the API stand-in in stubs/server
	public static final String SERVER = System.getProperty("shop.server", "https://shop.example/");
	
	public static final String WEBSERVICE = SERVER + "api/";
    public static final String WEBSERVICE_COMMON = WEBSERVICE + "common/";
    public static final String WEBSERVICE_CUSTOMER = WEBSERVICE + "Customer/";
    public static final String WEBSERVICE_LOGIN = WEBSERVICE_CUSTOMER + "ApiLoginFull/";
    public static final String WEBSERVICE_APPLICATION_GIF = WEBSERVICE_COMMON + "getapplicationgif/";

    // Shared preferences table name
    public static final String SESSION_TABLE = "digisaattbl";

}
