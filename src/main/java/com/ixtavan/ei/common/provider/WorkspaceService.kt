/*
 * Empty ARouter provider interface that adds no members to IProvider.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface WorkspaceService : IProvider {

}
