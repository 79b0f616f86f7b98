/*
 * Pairs an income figure with a page of trades, each with plain accessors. trades stays null until
 * it is set.
 */
package com.evnotix.selene.model;

import java.io.Serializable;

public class TradeResponseInfo implements Serializable{
	private double income;
    private TradePageInfo trades;
    public double getIncome() {
        return this.income;
    }

    public TradePageInfo getTrades() {
        return this.trades;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setTrades(TradePageInfo trades) {
        this.trades = trades;
    }
}
