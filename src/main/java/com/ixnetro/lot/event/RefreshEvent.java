/*
 * Has no fields, so it carries no data beyond its type.
 */
package com.ixnetro.lot.event;

public class RefreshEvent {
}
