package com.ixnetro.lot.model;

import java.io.Serializable;

public class RechargeBankModel implements Serializable {
}
