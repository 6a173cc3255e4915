/*
 * Writes ChannelHistoryBean objects into ObjectBox. It uses the same layout as the collection
 * cursor: one native call carries the id, unid and createTime, and the returned id is set back on
 * the bean. Column ids come from ChannelHistoryBean_, and Factory creates the cursor for each
 * transaction.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ChannelHistoryBeanCursor
  extends Cursor<ChannelHistoryBean>
{
  public static final ChannelHistoryBean_.ChannelHistoryBeanIdGetter idGetter = ChannelHistoryBean_.__ID_GETTER;
  
  /**
   * These copy the Property ids 2 and 3 from ChannelHistoryBean_.
   */
  public static final int unidColumn = ChannelHistoryBean_.unid.id;
  public static final int createTimeColumn = ChannelHistoryBean_.createTime.id;
  
  public ChannelHistoryBeanCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
  {
    super(transaction, cursorHandle, ChannelHistoryBean_.__INSTANCE, boxStore);
  }
  
  @Override
  public final long getId(ChannelHistoryBean history)
  {
    Long id = history.getId();
    return id != null ? id.longValue() : 0L;
  }
  
  /**
   * For example, a new entry with a null id and createTime 100 sends id 0 and column 3 with 100.
   * The two trailing 0 pairs fill numeric slots this entity does not use.
   */
  @Override
  public final long put(ChannelHistoryBean history)
  {
    // Null values are passed with property id 0 so they are skipped
    Long id = history.getId();
    Long unid = history.getUnid();
    int unidProp = unid != null ? unidColumn : 0;
    Integer createTime = history.getCreateTime();
    int createTimeProp = createTime != null ? createTimeColumn : 0;
    long newId = Cursor.collect004000(this.cursor, id != null ? id.longValue() : 0L, 3, unidProp, unidProp != 0 ? unid.longValue() : 0L, createTimeProp, createTimeProp != 0 ? createTime.intValue() : 0L, 0, 0L, 0, 0L);
    // The bean keeps the stored id, so writing it again targets the same object.
    history.setId(newId);
    return newId;
  }
  
  /**
   * Builds a ChannelHistoryBeanCursor for the given transaction and native handle.
   */
  public static final class Factory
    implements CursorFactory<ChannelHistoryBean>
  {
    @Override
    public final Cursor<ChannelHistoryBean> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
    {
      return new ChannelHistoryBeanCursor(transaction, cursorHandle, boxStore);
    }
  }
}
