package com.jaltetix.data.category;

/**
 * Answer to GET gateway.php, req = GetTypesWithTranslatedCategories envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_TypesCategories {
}
