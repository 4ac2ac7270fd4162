/*
 * A titled and typed group of PayWay2 entries, and Serializable like its items.
 */
package com.ixnetro.lot.model;

import java.io.Serializable;
import java.util.List;

public class PayWayModel2 implements Serializable {
    public String title;
    public String type;
    public List<PayWay2> payways;
}
