/*
 * A member's profile: the Role, fan and follow counts, and three boolean states.
 */
package com.ixnetro.lot.model;

import com.ixnetro.lot.entity.Role;

public class PersonProfileModel {
    public Role member;
    public int fansNumber;
    public int followNumber;
    public boolean attention;
    public boolean shutup;
    public boolean stop;
}
