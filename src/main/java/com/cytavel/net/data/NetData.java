/*
 * Holds per-user connection identifiers. @Accessors(chain = true) makes each Lombok setter return
 * this, so calls can be chained.
 */
package com.cytavel.net.data;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NetData {
    //唯一标识
    private String guid;
    //用户token
    private String token;
    //分配的用户的身份连接key
    private String key;
    private String clientId;
}
