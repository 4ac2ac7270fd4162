/*
 * A registration option with int type, show and required values.
 */
package com.ixnetro.lot.model;

public class RegOption {
    public int type;
    public int show;
    public int required;
}
