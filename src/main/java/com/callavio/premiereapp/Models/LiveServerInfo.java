/*
 * Serializable set of live stream connection strings: host, port, application and stream names,
 * plus license and description text. The port is stored as a string.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class LiveServerInfo implements Serializable {
    public String title;
    public String host_ip;
    public String host_server_port;
    public String application_name;
    public String stream_name;
    public String license;
    public String description;
}
