/*
 * A titled group of PayWay entries with no logic of its own.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class PayWayModel {
    public String title;
    public List<PayWay> payways;
}
