package app.renvitro

/**
 * The names under which callers know the URL types: [RenviTro] is the read-only URL ([Link]),
 * [RenviTroMutable] the one that takes more params ([MutableRenviTro]).
 */
typealias RenviTro = Link

typealias RenviTroMutable = MutableRenviTro
