/*
 * Lists the online roles together with a separate int, number.
 */
package com.ixnetro.lot.model;

import com.ixnetro.lot.entity.Role;

import java.util.List;

public class ChatOnlineInfoModel {
    public List<Role> onlines;
    public int number;
}
