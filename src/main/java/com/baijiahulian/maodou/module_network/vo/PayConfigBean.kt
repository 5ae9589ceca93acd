package com.baijiahulian.maodou.module_network.vo

import java.io.Serializable

/**
 * One entry of the gray-page pay configuration (HomeApi.getGrayPage), keyed by page name in the
 * map the server returns. No caller reads a field of it yet.
 */
class PayConfigBean : Serializable
