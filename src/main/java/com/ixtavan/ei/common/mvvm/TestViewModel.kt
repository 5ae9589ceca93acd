/*
 * ViewModel taking two Ints and an id string, none stored as properties.
 */
package com.ixtavan.ei.common.mvvm

class TestViewModel(repository1: Int, repository2: Int, id: String) : BaseViewModel()
