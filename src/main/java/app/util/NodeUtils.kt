/*
 * Climbs parent links to the outermost one and returns its owner's root node.
 */
package app.util

import app.node.Node
import app.node.Owner

fun Node.findRootNode(): Node {
    var currentLink = host.link
    while (currentLink.parent()?.outer != null) {
        currentLink = currentLink.parent()!!.outer!!
    }
    return (currentLink.layout.holder as Owner).rootNode()!!
}
