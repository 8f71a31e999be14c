/*
 * Only a holder for the Callbak interface; it has no state or methods.
 */
package com.talsavia.mobile.extension;

/**
 * Holds the callback that common.util.AccountHelper answers with, User's only use of it.
 */
public class Account {

    public interface Callbak {
        void onResult(String info);
    }
}
