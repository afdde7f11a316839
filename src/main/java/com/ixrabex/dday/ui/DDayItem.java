/*
 * Mutable holder that pairs a D-Day's subject text with its date string.
 */
package com.ixrabex.dday.ui;

public class DDayItem {

    public String subject = null;
    public String date = null;

    public DDayItem(){
    }

    public DDayItem(String subject, String date){
        this.subject = subject;
        this.date = date;
    }
}
