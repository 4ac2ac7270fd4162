package com.ixnetro.match.constants;

import com.ixnetro.match.model.PassMode;

import static com.ixnetro.match.model.PassMode.*;

/**
 * The pass modes offered by number of picked matches. singleModes[i]: 1串1 to (i+1)串1, when every
 * match may be bet alone. multiModes[i]: 2串1 to (i+2)串1. danModes[i]: the M串N modes with N > 1
 * for M = i+3.
 */
public class PassModeTable {
    public static final PassMode[][] singleModes = {
            {MODE_1C1},
            {MODE_1C1, MODE_2C1},
            {MODE_1C1, MODE_2C1, MODE_3C1},
            {MODE_1C1, MODE_2C1, MODE_3C1, MODE_4C1},
            {MODE_1C1, MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1},
            {MODE_1C1, MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1},
            {MODE_1C1, MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1, MODE_7C1},
            {MODE_1C1, MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1, MODE_7C1, MODE_8C1},
    };

    public static final PassMode[][] multiModes = {
            {MODE_2C1},
            {MODE_2C1, MODE_3C1},
            {MODE_2C1, MODE_3C1, MODE_4C1},
            {MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1},
            {MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1},
            {MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1, MODE_7C1},
            {MODE_2C1, MODE_3C1, MODE_4C1, MODE_5C1, MODE_6C1, MODE_7C1, MODE_8C1},
    };

    public static final PassMode[][] danModes = {
            {MODE_3C3, MODE_3C4},
            {MODE_4C4, MODE_4C5, MODE_4C6, MODE_4C11},
            {MODE_5C5, MODE_5C6, MODE_5C10, MODE_5C16, MODE_5C20, MODE_5C26},
            {MODE_6C6, MODE_6C7, MODE_6C15, MODE_6C20, MODE_6C22, MODE_6C35, MODE_6C42, MODE_6C50, MODE_6C57},
            {MODE_7C7, MODE_7C8, MODE_7C21, MODE_7C35, MODE_7C120},
            {MODE_8C8, MODE_8C9, MODE_8C28, MODE_8C56, MODE_8C70, MODE_8C247},
    };
}
