package com.market.config;

import com.valralio.util.TicketConverter;

/**
 * Stand-in for the ONE store client library's service configuration (not served): built from the
 * store service's getInfo reply, the key that the store's payment screen expects on a ticket.
 */
public class ServiceConfig implements TicketConverter {
    private final String key;

    public ServiceConfig(String key) {
        this.key = key;
    }

    @Override
    public String convert(String ticket) {
        return ticket + ":" + key;
    }
}
