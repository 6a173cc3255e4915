/*
 * Describes the EpgBean entity to ObjectBox. This covers its names, its entity id of 4, and its
 * six properties: id, channelId, name, description, beginTime and endTime. It also gives the id
 * property, an id getter and the cursor factory. EpgBeanCursor reads its column ids and id getter
 * from these static fields.
 */
package com.elmeren.traveler.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class EpgBean_
  implements EntityInfo<EpgBean>
{
  public static final String __DB_NAME = "EpgBean";
  public static final Class<EpgBean> __ENTITY_CLASS = EpgBean.class;
  public static final String __ENTITY_NAME = "EpgBean";
  public static final int __ENTITY_ID = 4;
  public static final CursorFactory<EpgBean> __CURSOR_FACTORY = new EpgBeanCursor.Factory();
  public static final EpgBeanIdGetter __ID_GETTER = new EpgBeanIdGetter();
  /**
   * Declared before the Property fields, since each Property is constructed with this instance
   * during in-order static initialization.
   */
  public static final EpgBean_ __INSTANCE = new EpgBean_();
  /**
   * Ordinal 0 and id 1. The true flag and the database name mark this as the id property.
   */
  public static final Property<EpgBean> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
  /**
   * channelId is an Integer here, with ordinal 1 and id 2. EpgBeanCursor still sends it through a
   * long slot.
   */
  public static final Property<EpgBean> channelId = new Property(__INSTANCE, 1, 2, Integer.class, "channelId");
  public static final Property<EpgBean> name = new Property(__INSTANCE, 2, 3, String.class, "name");
  public static final Property<EpgBean> description = new Property(__INSTANCE, 3, 4, String.class, "description");
  public static final Property<EpgBean> beginTime = new Property(__INSTANCE, 4, 5, Integer.class, "beginTime");
  public static final Property<EpgBean> endTime = new Property(__INSTANCE, 5, 6, Integer.class, "endTime");
  /**
   * Listed in ordinal order 0 to 5.
   */
  public static final Property<EpgBean>[] __ALL_PROPERTIES = new Property[] { id, channelId, name, description, beginTime, endTime };
  public static final Property<EpgBean> __ID_PROPERTY = id;
  
  public final Property<EpgBean>[] getAllProperties()
  {
    return __ALL_PROPERTIES;
  }
  
  public final String getDbName()
  {
    return __DB_NAME;
  }
  
  public final Class<EpgBean> getEntityClass()
  {
    return __ENTITY_CLASS;
  }
  
  /**
   * This literal repeats __ENTITY_ID, and the two must stay equal.
   */
  public final int getEntityId()
  {
    return 4;
  }
  
  public final String getEntityName()
  {
    // This literal repeats __ENTITY_NAME, and the two must be changed together.
    return "EpgBean";
  }
  
  public final IdGetter<EpgBean> getIdGetter()
  {
    return __ID_GETTER;
  }
  
  public final Property<EpgBean> getIdProperty()
  {
    return __ID_PROPERTY;
  }
  
  public final CursorFactory<EpgBean> getCursorFactory()
  {
    return __CURSOR_FACTORY;
  }
  
  /**
   * Returns the bean's id, or 0 when it is null, the same way the cursor's getId does.
   */
  public static final class EpgBeanIdGetter
    implements IdGetter<EpgBean>
  {
    @Override
    public final long getId(EpgBean epg)
    {
      Long id = epg.getId();
      return id != null ? id.longValue() : 0L;
    }
  }
}
