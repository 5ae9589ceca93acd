/*
 * Declares a class with no body: no fields, parameters or methods.
 */
package com.baijiahulian.maodou.home

class HomeSpareThree
