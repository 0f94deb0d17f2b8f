/*
 * Error kinds carried by NError; NAd picks NoFill for status 204.
 */
package com.evrovel.sdk;

public enum ErrorType {
    Network,
    NoFill,
    InvalidBid,
    NotLoaded
}
