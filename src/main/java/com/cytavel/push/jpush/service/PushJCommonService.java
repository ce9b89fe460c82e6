/*
 * Subclasses JPush's JCommonService with an empty body, so all its behavior is inherited.
 */
package com.cytavel.push.jpush.service;

import cn.jpush.android.service.JCommonService;

public class PushJCommonService extends JCommonService {

}
