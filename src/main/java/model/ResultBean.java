/*
 * Serializable result holder with a success flag, a message text and a string map of extras.
 */
package model;

import java.io.Serializable;
import java.util.Map;

public class ResultBean implements Serializable {
    public boolean success;
    public String message;
    public Map<String, String> extras;
}
