/*
 * Describes the ChannelBean entity to ObjectBox. This covers its names, its entity id of 1, its
 * nine properties with ordinals and ids, which property is the id, and how to read an id and
 * create a cursor. ChannelBeanCursor reads the static fields here for its column ids and id
 * getter. The getters hand these same shared objects to the store.
 */
package com.elmeren.traveler.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ChannelBean_
  implements EntityInfo<ChannelBean>
{
  public static final String __DB_NAME = "ChannelBean";
  public static final Class<ChannelBean> __ENTITY_CLASS = ChannelBean.class;
  public static final String __ENTITY_NAME = "ChannelBean";
  public static final int __ENTITY_ID = 1;
  public static final CursorFactory<ChannelBean> __CURSOR_FACTORY = new ChannelBeanCursor.Factory();
  public static final ChannelBeanIdGetter __ID_GETTER = new ChannelBeanIdGetter();
  /**
   * Must stay above the Property fields, since static initializers run top to bottom and each
   * Property is built with this instance. Placed lower, they would receive null.
   */
  public static final ChannelBean_ __INSTANCE = new ChannelBean_();
  /**
   * The arguments are ordinal, property id, value type and name. Only this one passes true and a
   * database name, marking it as the id property. For example, channelId below has ordinal 1 and
   * id 2, and ChannelBeanCursor.channelIdColumn reads that 2.
   */
  public static final Property<ChannelBean> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
  public static final Property<ChannelBean> channelId = new Property(__INSTANCE, 1, 2, Long.class, "channelId");
  public static final Property<ChannelBean> name = new Property(__INSTANCE, 2, 3, String.class, "name");
  public static final Property<ChannelBean> channelNumber = new Property(__INSTANCE, 3, 4, Integer.class, "channelNumber");
  public static final Property<ChannelBean> tags = new Property(__INSTANCE, 4, 5, String.class, "tags");
  public static final Property<ChannelBean> intOrder = new Property(__INSTANCE, 5, 6, Integer.class, "intOrder");
  public static final Property<ChannelBean> playback = new Property(__INSTANCE, 6, 7, Integer.class, "playback");
  public static final Property<ChannelBean> countryCode = new Property(__INSTANCE, 7, 8, String.class, "countryCode");
  public static final Property<ChannelBean> uid = new Property(__INSTANCE, 8, 9, String.class, "uid");
  /**
   * Listed in ordinal order 0 to 8, matching the ordinals given to each Property.
   */
  public static final Property<ChannelBean>[] __ALL_PROPERTIES = new Property[] { id, channelId, name, channelNumber, tags, intOrder, playback, countryCode, uid };
  public static final Property<ChannelBean> __ID_PROPERTY = id;
  
  public final Property<ChannelBean>[] getAllProperties()
  {
    return __ALL_PROPERTIES;
  }
  
  public final String getDbName()
  {
    return __DB_NAME;
  }
  
  public final Class<ChannelBean> getEntityClass()
  {
    return __ENTITY_CLASS;
  }
  
  /**
   * This literal repeats __ENTITY_ID, and the two must stay equal.
   */
  public final int getEntityId()
  {
    return 1;
  }
  
  public final String getEntityName()
  {
    // This literal repeats __ENTITY_NAME, and the two must be changed together.
    return "ChannelBean";
  }
  
  public final IdGetter<ChannelBean> getIdGetter()
  {
    return __ID_GETTER;
  }
  
  public final Property<ChannelBean> getIdProperty()
  {
    return __ID_PROPERTY;
  }
  
  public final CursorFactory<ChannelBean> getCursorFactory()
  {
    return __CURSOR_FACTORY;
  }
  
  /**
   * Gives the store the id the same way the cursor's getId does, with null read as 0.
   */
  public static final class ChannelBeanIdGetter
    implements IdGetter<ChannelBean>
  {
    @Override
    public final long getId(ChannelBean channel)
    {
      Long id = channel.getId();
      return id != null ? id.longValue() : 0L;
    }
  }
}
