package com.valvaza.digisaatwebview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvaza.digisaatwebview.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

final class TestSupport {

    private static ShopServer shop;

    // The shop's API stand-in, listening where the shop.server setting points the app
    static synchronized ShopServer shop() throws IOException {
        // One server per JVM: its port comes from AppConfig.SERVER, which must name one (getPort
        // gives -1 otherwise).
        if (shop == null) {
            shop = new ShopServer(URI.create(AppConfig.SERVER).getPort());
        }
        return shop;
    }

    // Runs the main looper until the answers from the stand-in have come in
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, before the check fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // SMS_RECEIVED as the phone sends it: one SMS-DELIVER PDU, alphanumeric sender, GSM 7-bit text
    static Intent sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);    // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // Address length in half-bytes of packed 7-bit text: "ANHIVE" is 42 bits, (42 + 3) / 4 =
        // 11.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0); // alphanumeric address
        pdu.writeBytes(gsm7(sender));
        pdu.writeBytes(new byte[]{0, 0, 0x62, 0x21, 0x21, 0, 0, 0, 0}); // protocol, coding, 2026-12-12
        // Counts characters, not bytes; write keeps only the low 8 bits.
        pdu.write(body.length());
        pdu.writeBytes(gsm7(body));
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    // Letters, digits, ':' and ' ' have the same codes in the GSM alphabet as in ASCII
    private static byte[] gsm7(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // From offset 2 on, the 7 bits spill over: at offset 7 one bit stays, six go to the
            // next byte.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
