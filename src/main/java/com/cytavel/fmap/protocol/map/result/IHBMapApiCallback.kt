package com.cytavel.fmap.protocol.map.result

/**
 * Handed with every map command to the map side's API implementation, which answers Flutter
 * through it (the implementations are not in this tree, so no member is called here).
 */
interface IHBMapApiCallback
