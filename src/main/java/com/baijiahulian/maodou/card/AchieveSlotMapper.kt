/*
 * Maps an achieveType and achieveVal pair to a slot number, and returns -1 for every pair that has
 * no slot.
 */
package com.baijiahulian.maodou.card

/**
 * Only six pairs give a slot: type 3 with values 0, 1 and 2 gives slots 1, 2 and 3; type 1 with
 * values 1 and 2 gives 4 and 6; type 4 with value 2 gives 5. Any other pair, including other
 * types, falls through to -1.
 */
fun getAchieveSlot(achieveType: Int, achieveVal: Int): Int {
    if (achieveType == 2 && achieveVal == 0) return -1
    if (achieveType == 2 && achieveVal == 1) return -1
    if (achieveType == 2 && achieveVal == 2) return -1
    if (achieveType == 1 && achieveVal == 0) return -1
    if (achieveType == 1 && achieveVal == 1) return 4
    if (achieveType == 1 && achieveVal == 2) return 6
    if (achieveType == 3 && achieveVal == 0) return 1
    if (achieveType == 3 && achieveVal == 1) return 2
    if (achieveType == 3 && achieveVal == 2) return 3
    if (achieveType == 4 && achieveVal == 0) return -1
    if (achieveType == 4 && achieveVal == 1) return -1
    if (achieveType == 4 && achieveVal == 2) return 5
    return -1
}
