package com.sollaza.sdk;

/**
 * The parameters of a payment, handed on to the mobile plugin as they are.
 */
public class PayParams {
}
