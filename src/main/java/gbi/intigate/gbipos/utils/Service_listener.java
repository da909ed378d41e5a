/*
 * Callback pair that Service reports through: the reply body with its request position, or a
 * failure.
 */
package gbi.intigate.gbipos.utils;

public interface Service_listener {

    public void response(String server_response, int position);

    public void error();
}
