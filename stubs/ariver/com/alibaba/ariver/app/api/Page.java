/*
 * Stand-in for Alibaba Ariver's (mPaaS tiny-app container) Page type, not served: the container does
 * not run here, so the type only lets the bifrost contract name a tiny app's page.
 */
package com.alibaba.ariver.app.api;

public interface Page {
}
