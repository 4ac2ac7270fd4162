/*
 * Customer-service setup: a list of scenes plus greeting and slogan text.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class CustomerServiceModel {
    public List<CustomerSceneModel> scenes;
    public String greeting;
    public String slogan;
}
