/*
 * Callback with one method that receives an int response code.
 */
package org.Taldevex;

public interface DataSenderCallback {
    void onDataSent(int responseCode);
}
