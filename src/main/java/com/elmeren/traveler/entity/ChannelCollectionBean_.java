/*
 * Describes the ChannelCollectionBean entity to ObjectBox. This covers its names, its entity id of
 * 2, and its three properties: id, unid and createTime. It also says which property is the id, how
 * to read an id and which cursor factory to use. ChannelCollectionBeanCursor takes its column ids
 * and id getter from these static fields.
 */
package com.elmeren.traveler.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ChannelCollectionBean_
  implements EntityInfo<ChannelCollectionBean>
{
  public static final String __DB_NAME = "ChannelCollectionBean";
  public static final Class<ChannelCollectionBean> __ENTITY_CLASS = ChannelCollectionBean.class;
  public static final String __ENTITY_NAME = "ChannelCollectionBean";
  public static final int __ENTITY_ID = 2;
  public static final CursorFactory<ChannelCollectionBean> __CURSOR_FACTORY = new ChannelCollectionBeanCursor.Factory();
  public static final ChannelCollectionBeanIdGetter __ID_GETTER = new ChannelCollectionBeanIdGetter();
  /**
   * Declared before the Property fields because each Property is built with this instance during
   * top-to-bottom static initialization.
   */
  public static final ChannelCollectionBean_ __INSTANCE = new ChannelCollectionBean_();
  /**
   * Only this property passes true with a database name, which marks it as the id property. It has
   * ordinal 0 and id 1.
   */
  public static final Property<ChannelCollectionBean> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
  /**
   * Ordinal 1 and property id 2. The cursor's unidColumn reads the 2.
   */
  public static final Property<ChannelCollectionBean> unid = new Property(__INSTANCE, 1, 2, Long.class, "unid");
  public static final Property<ChannelCollectionBean> createTime = new Property(__INSTANCE, 2, 3, Integer.class, "createTime");
  /**
   * Listed in ordinal order 0 to 2.
   */
  public static final Property<ChannelCollectionBean>[] __ALL_PROPERTIES = new Property[] { id, unid, createTime };
  public static final Property<ChannelCollectionBean> __ID_PROPERTY = id;
  
  public final Property<ChannelCollectionBean>[] getAllProperties()
  {
    return __ALL_PROPERTIES;
  }
  
  public final String getDbName()
  {
    return __DB_NAME;
  }
  
  public final Class<ChannelCollectionBean> getEntityClass()
  {
    return __ENTITY_CLASS;
  }
  
  /**
   * This literal repeats __ENTITY_ID, and the two must stay equal.
   */
  public final int getEntityId()
  {
    return 2;
  }
  
  public final String getEntityName()
  {
    return "ChannelCollectionBean";
  }
  
  public final IdGetter<ChannelCollectionBean> getIdGetter()
  {
    return __ID_GETTER;
  }
  
  public final Property<ChannelCollectionBean> getIdProperty()
  {
    return __ID_PROPERTY;
  }
  
  public final CursorFactory<ChannelCollectionBean> getCursorFactory()
  {
    return __CURSOR_FACTORY;
  }
  
  /**
   * Returns the bean's id, or 0 when it has none, matching the cursor's getId.
   */
  public static final class ChannelCollectionBeanIdGetter
    implements IdGetter<ChannelCollectionBean>
  {
    @Override
    public final long getId(ChannelCollectionBean collection)
    {
      Long id = collection.getId();
      return id != null ? id.longValue() : 0L;
    }
  }
}
