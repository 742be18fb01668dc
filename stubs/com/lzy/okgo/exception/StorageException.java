// Stand-in for OkGo's StorageException (com.lzy.okgo, not served): the type the app's error handling tests for.
package com.lzy.okgo.exception;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
