package com.valralio.util;

/**
 * Turns the store's payment ticket into the form its payment screen accepts.
 */
public interface TicketConverter {
    /**
     * The result is passed on as it is, so it must already be in the payment screen's form.
     */
    String convert(String ticket);
}
