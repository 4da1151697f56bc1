package cz.tellabex.tokeny.core

/** The light and dark colour roles, as ARGB values. */
object SpendPalette {
    /**
     * Positional arguments: the order must match the SpendRoles constructor, or a contrast check
     * pairs the wrong colours.
     */
    val light = SpendRoles(
        0xFF6D28D9,
        0xFFFFFFFF,
        0xFFEDE9FE,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFFFFFFF,
        0xFFEDE9FE,
        0xFF2E1065,
        0xFFB45309,
        0xFFFFFFFF,
        0xFFB91C1C,
        0xFFFFFFFF,
        0xFFD4C8E6,
        0xFFF7F4FB,
        0xFF1C1430,
        0xFFFFFFFF,
        0xFF1C1430,
        0xFFEDE9FE,
        0xFF4C3D63,
        0xFFFFFFFF,
        0xFFF59E0B,
        0xFF1A1203,
    )

    /**
     * Same argument order as light, one value per role.
     */
    val dark = SpendRoles(
        0xFFC4B5FD,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFEDE9FE,
        0xFFDDD6FE,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFEDE9FE,
        0xFFFBBF24,
        0xFF1A1203,
        0xFFFCA5A5,
        0xFF450A0A,
        0xFF4C3D63,
        0xFF120E1A,
        0xFFF5F3FF,
        0xFF1C1626,
        0xFFF5F3FF,
        0xFF2A2238,
        0xFFD4C8E6,
        0xFF1C1626,
        0xFFF59E0B,
        0xFF1A1203,
    )
}
