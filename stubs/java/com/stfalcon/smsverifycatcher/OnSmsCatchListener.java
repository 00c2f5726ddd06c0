// Stand-in for the smsverifycatcher library, which no registry here serves.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(T message);
}
