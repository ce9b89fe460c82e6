package com.cytavel.sparrow_gateway.bases;

/**
 * Description: 定义标准的通信协议
 */
public abstract class BaseSparrowService {
}
