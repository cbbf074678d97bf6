package com.iap.billing;

/**
 * A request that cannot be sent to the store's service, such as one without appid or product id.
 */
class ServiceException extends Exception {
}
