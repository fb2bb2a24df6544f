/*
 * Maps two status names to their HTTP codes, 200 and 500, and compares a raw int code against
 * them.
 */
package org.Taldevex;

public enum HttpStatusCodes {

    OK(200),
    SERVER_ERROR(500);

    private int value;

    private HttpStatusCodes(int value){
        this.value = value;
    }

    public boolean equalTo(int responseCode){
        return value == responseCode;
    }

    public int value(){
        return value;
    }


}
