/*
 * Holds a bank card's receiving bank, account and payee as strings.
 */
package com.ixnetro.lot.model;

public class BankCardModel {
    public String receivingBank;
    public String bankAccount;
    public String payee;
}
