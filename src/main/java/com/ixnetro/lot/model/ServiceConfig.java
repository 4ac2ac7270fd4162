/*
 * Service settings held as strings: chat room and dragon status, plus customer-service type and
 * URL.
 */
package com.ixnetro.lot.model;

public class ServiceConfig {
    public String chatRoomOpenStatus;
    public String dragonStatus;
    public String customerServiceType;
    public String customerServiceUrl;
}
