/*
 * Error kind with a message; toString gives, for example, "NoFill: 204 ".
 */
package com.evrovel.sdk;

public final class NError {
    public final ErrorType _type;
    public final String _message;

    public NError(ErrorType type, String message) {
        _type = type;
        _message = message;
    }

    @Override
    public String toString() {
        return _type + ": " + _message;
    }
}
