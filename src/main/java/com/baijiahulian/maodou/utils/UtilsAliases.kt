package com.baijiahulian.maodou.utils

// Names some screens use for helpers that exist under another name.
typealias StorageUtils = FileUtils2
typealias DirectoryUtils = FileUtils2
typealias TransferAnimListener = AnimationListener
