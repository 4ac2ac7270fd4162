package com.ixnetro.lot.model;

public class NotReadModel {
    public String chatId;
    public int count;
}
