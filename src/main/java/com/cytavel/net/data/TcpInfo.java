/*
 * A TCP host and port pair with chained Lombok setters.
 */
package com.cytavel.net.data;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TcpInfo {
    //tcp的host
    private String tcpServer;
    //tcp的端口号
    private int tcpPort;
}
