/*
 * Describes the ChannelHistoryBean entity to ObjectBox. This covers its names, its entity id of 3,
 * and its three properties: id, unid and createTime. It also says which property is the id, how to
 * read an id and which cursor factory to use. ChannelHistoryBeanCursor reads these static fields
 * for its column ids and id getter.
 */
package com.elmeren.traveler.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ChannelHistoryBean_
  implements EntityInfo<ChannelHistoryBean>
{
  public static final String __DB_NAME = "ChannelHistoryBean";
  public static final Class<ChannelHistoryBean> __ENTITY_CLASS = ChannelHistoryBean.class;
  public static final String __ENTITY_NAME = "ChannelHistoryBean";
  public static final int __ENTITY_ID = 3;
  public static final CursorFactory<ChannelHistoryBean> __CURSOR_FACTORY = new ChannelHistoryBeanCursor.Factory();
  public static final ChannelHistoryBeanIdGetter __ID_GETTER = new ChannelHistoryBeanIdGetter();
  /**
   * Must come before the Property fields, which receive this instance while statics initialize in
   * order.
   */
  public static final ChannelHistoryBean_ __INSTANCE = new ChannelHistoryBean_();
  /**
   * The id property has ordinal 0 and id 1. The true flag and the database name mark it as the id.
   */
  public static final Property<ChannelHistoryBean> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
  public static final Property<ChannelHistoryBean> unid = new Property(__INSTANCE, 1, 2, Long.class, "unid");
  /**
   * Ordinal 2 and property id 3. The cursor's createTimeColumn reads the 3.
   */
  public static final Property<ChannelHistoryBean> createTime = new Property(__INSTANCE, 2, 3, Integer.class, "createTime");
  /**
   * Listed in ordinal order 0 to 2.
   */
  public static final Property<ChannelHistoryBean>[] __ALL_PROPERTIES = new Property[] { id, unid, createTime };
  public static final Property<ChannelHistoryBean> __ID_PROPERTY = id;
  
  public final Property<ChannelHistoryBean>[] getAllProperties()
  {
    return __ALL_PROPERTIES;
  }
  
  public final String getDbName()
  {
    return __DB_NAME;
  }
  
  public final Class<ChannelHistoryBean> getEntityClass()
  {
    return __ENTITY_CLASS;
  }
  
  /**
   * This literal repeats __ENTITY_ID, and the two must stay equal.
   */
  public final int getEntityId()
  {
    return 3;
  }
  
  public final String getEntityName()
  {
    return "ChannelHistoryBean";
  }
  
  public final IdGetter<ChannelHistoryBean> getIdGetter()
  {
    return __ID_GETTER;
  }
  
  public final Property<ChannelHistoryBean> getIdProperty()
  {
    return __ID_PROPERTY;
  }
  
  public final CursorFactory<ChannelHistoryBean> getCursorFactory()
  {
    return __CURSOR_FACTORY;
  }
  
  /**
   * Returns the bean's id, or 0 when it is null, the same way the cursor's getId does.
   */
  public static final class ChannelHistoryBeanIdGetter
    implements IdGetter<ChannelHistoryBean>
  {
    @Override
    public final long getId(ChannelHistoryBean history)
    {
      Long id = history.getId();
      return id != null ? id.longValue() : 0L;
    }
  }
}
