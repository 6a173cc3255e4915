/*
 * Writes ChannelCollectionBean objects into ObjectBox. put sends the id together with unid and
 * createTime in one native call, then stores the returned id back into the bean. Column ids come
 * from ChannelCollectionBean_, and Factory creates the cursor for each transaction.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ChannelCollectionBeanCursor
  extends Cursor<ChannelCollectionBean>
{
  public static final ChannelCollectionBean_.ChannelCollectionBeanIdGetter idGetter = ChannelCollectionBean_.__ID_GETTER;
  
  /**
   * These copy the Property ids 2 and 3 from ChannelCollectionBean_.
   */
  public static final int unidColumn = ChannelCollectionBean_.unid.id;
  public static final int createTimeColumn = ChannelCollectionBean_.createTime.id;
  
  public ChannelCollectionBeanCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
  {
    super(transaction, cursorHandle, ChannelCollectionBean_.__INSTANCE, boxStore);
  }
  
  @Override
  public final long getId(ChannelCollectionBean collection)
  {
    Long id = collection.getId();
    return id != null ? id.longValue() : 0L;
  }
  
  /**
   * For example, a bean with unid 5 and a null createTime sends column 2 with value 5 and property
   * 0 with 0L. The last two 0 pairs fill numeric slots this entity does not use.
   */
  @Override
  public final long put(ChannelCollectionBean collection)
  {
    // Null values are passed with property id 0 so they are skipped
    Long id = collection.getId();
    Long unid = collection.getUnid();
    int unidProp = unid != null ? unidColumn : 0;
    Integer createTime = collection.getCreateTime();
    int createTimeProp = createTime != null ? createTimeColumn : 0;
    long newId = Cursor.collect004000(this.cursor, id != null ? id.longValue() : 0L, 3, unidProp, unidProp != 0 ? unid.longValue() : 0L, createTimeProp, createTimeProp != 0 ? createTime.intValue() : 0L, 0, 0L, 0, 0L);
    // After this, the bean carries its stored id, so a later put updates the same object.
    collection.setId(newId);
    return newId;
  }
  
  /**
   * Builds a ChannelCollectionBeanCursor for the given transaction and native handle.
   */
  public static final class Factory
    implements CursorFactory<ChannelCollectionBean>
  {
    @Override
    public final Cursor<ChannelCollectionBean> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
    {
      return new ChannelCollectionBeanCursor(transaction, cursorHandle, boxStore);
    }
  }
}
