// Stand-in for the host framework (com.infodesire), which can't be had: the base of a realm.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.entity.EntityRealm;

public abstract class AbstractEntityRealm implements EntityRealm {
}
