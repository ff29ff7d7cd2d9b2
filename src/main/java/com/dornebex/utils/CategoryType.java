/*
 * Category kinds; their ordinal() values follow this declaration order, starting at zero.
 */
package com.dornebex.utils;

public enum CategoryType
{
    UNKOWN,
    WINNING_TICKET,
    INSTANT_REWARD_CODES,
    TASKS
}
