/*
 * Stand-in for Alibaba Ariver's (mPaaS tiny-app container) App type, not served: the container does
 * not run here, so the type only lets the bifrost contract name a running tiny app.
 */
package com.alibaba.ariver.app.api;

public interface App {
}
