package io.realm;

/**
 * Stands in for Realm (io.realm), in-memory: the accessor interface Realm's generator makes for
 * PostCardInfoEntity. The model implements each pair by reading or writing its own field.
 */
public interface com_LorreLio_potobase_postcard2_model_PostCardInfoEntityRealmProxyInterface {

    int realmGet$id();

    void realmSet$id(int value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$imageUrl();

    void realmSet$imageUrl(String value);

    String realmGet$mainCoverValue();

    void realmSet$mainCoverValue(String value);

    int realmGet$width();

    void realmSet$width(int value);

    int realmGet$height();

    void realmSet$height(int value);

    String realmGet$absolutePath();

    void realmSet$absolutePath(String value);

    String realmGet$binaryData();

    void realmSet$binaryData(String value);

    int realmGet$ver();

    void realmSet$ver(int value);

    int realmGet$hasDownload();

    void realmSet$hasDownload(int value);

    int realmGet$isVip();

    void realmSet$isVip(int value);

    int realmGet$isNew();

    void realmSet$isNew(int value);
}
