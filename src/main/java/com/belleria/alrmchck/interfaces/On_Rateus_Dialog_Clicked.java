/*
 * Callback the rate-us dialog runs after any of its buttons.
 */
package com.belleria.alrmchck.interfaces;

public interface On_Rateus_Dialog_Clicked {
    void on_rate_clicked();
}
