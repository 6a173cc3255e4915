/*
 * Describes the stored schema to ObjectBox. getModel writes each entity with its properties, each
 * carrying a local id and a uid, plus the last ids used. builder hands that model to a
 * BoxStoreBuilder together with each entity's info object, whose ids pair with the ones here. A
 * caller then builds the store from the returned builder.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Starting point for working with the ObjectBox store of the five entities: its model matches the
 * entity and property ids of the *_ and *Cursor classes. Tags, channels and programmes keep the ids
 * of the downloaded databases (self-assignable ids); favourites and history get new ones.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // Each entity's info object, one per entity in the model, is registered on the same
        // builder.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(ChannelBean_.__INSTANCE);
        builder.entity(ChannelCollectionBean_.__INSTANCE);
        builder.entity(ChannelHistoryBean_.__INSTANCE);
        builder.entity(EpgBean_.__INSTANCE);
        builder.entity(TagBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is the highest in the model, TagBean's pair below.
        modelBuilder.lastEntityId(5, 3958302542719155005L);
        // The zero pairs mean the model declares no indexes and no relations.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        EntityBuilder entityBuilder;

        // Entity ids run from 1 to 5 in the order listed, and each entityDone closes one entity
        // before the next begins.
        entityBuilder = modelBuilder.entity("ChannelBean");
        // lastPropertyId repeats the pair of the entity's highest property, here uid.
        entityBuilder.id(1, 6121582447218893301L).lastPropertyId(9, 2290452186405843209L);
        // The store creates a ChannelBean with its no-argument constructor and then sets the
        // properties.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 5736106427745361401L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE | PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("channelId", PropertyType.Long).id(2, 8469125780334716702L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("name", PropertyType.String).id(3, 1873042153920591603L);
        entityBuilder.property("channelNumber", PropertyType.Int).id(4, 4428137021676214904L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("tags", PropertyType.String).id(5, 7019845213305517305L);
        entityBuilder.property("intOrder", PropertyType.Int).id(6, 3302718740521459206L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("playback", PropertyType.Int).id(7, 5594720881437266107L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("countryCode", PropertyType.String).id(8, 1146572290836621108L);
        entityBuilder.property("uid", PropertyType.String).id(9, 2290452186405843209L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("ChannelCollectionBean");
        entityBuilder.id(2, 8851790364219576502L).lastPropertyId(3, 6640371195283905203L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 4917253368016452201L)
                .flags(PropertyFlags.ID | PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("unid", PropertyType.Long).id(2, 7780123951184637202L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("createTime", PropertyType.Int).id(3, 6640371195283905203L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("ChannelHistoryBean");
        // ChannelHistoryBean has the same three properties as ChannelCollectionBean, under
        // different ids.
        entityBuilder.id(3, 2671904453718102803L).lastPropertyId(3, 3098167735940312303L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 8160345920184457301L)
                .flags(PropertyFlags.ID | PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("unid", PropertyType.Long).id(2, 1392857014630758302L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("createTime", PropertyType.Int).id(3, 3098167735940312303L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("EpgBean");
        // lastPropertyId points at endTime, property 6.
        entityBuilder.id(4, 7245019386150276404L).lastPropertyId(6, 4756301182094362406L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 5982034711526603401L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE | PropertyFlags.NON_PRIMITIVE_TYPE);
        // channelId is an Int here, while ChannelBean's channelId is a Long.
        entityBuilder.property("channelId", PropertyType.Int).id(2, 2315748690273450402L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("name", PropertyType.String).id(3, 6804219357761098403L);
        entityBuilder.property("description", PropertyType.String).id(4, 1527364098215874404L);
        // beginTime and endTime are Ints; EpgDialogViewModel treats them as epoch seconds and
        // multiplies them by 1000.
        entityBuilder.property("beginTime", PropertyType.Int).id(5, 8093416275530218405L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("endTime", PropertyType.Int).id(6, 4756301182094362406L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();

        // TagBean has no no-arg constructor: the store builds it through the constructor that takes
        // every property in order.
        entityBuilder = modelBuilder.entity("TagBean");
        entityBuilder.id(5, 3958302542719155005L).lastPropertyId(4, 6415087239946120504L);
        // Without NON_PRIMITIVE_TYPE the id is a primitive long, so it cannot be null.
        entityBuilder.property("id", PropertyType.Long).id(1, 7362590418827513501L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("name", PropertyType.String).id(2, 2846015973306781502L);
        // intOrder and passwordAccess are boxed, so either may be null.
        entityBuilder.property("intOrder", PropertyType.Int).id(3, 5129847306652047503L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("passwordAccess", PropertyType.Int).id(4, 6415087239946120504L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();

        // build returns the model in the byte form that BoxStoreBuilder takes.
        return modelBuilder.build();
    }
}
