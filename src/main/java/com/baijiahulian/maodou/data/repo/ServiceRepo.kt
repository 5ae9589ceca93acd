/*
 * Declares the ServiceRepo class, which has no fields or methods.
 */
package com.baijiahulian.maodou.data.repo

class ServiceRepo {

}
