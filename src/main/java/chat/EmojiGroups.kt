/*
 * Holds the emoji panel's tabs as a list of one-entry maps, each keyed by its tab emoji and filled
 * from one space-separated line; each key is also the first entry of its own list.
 */
package chat

/**
 * The emoji panel's data: each group maps a category, shown as its tab, to the emojis it offers.
 */
object EmojiGroups {

    /**
     * Splits on single spaces only, so emojis built from several code points, such as those with a
     * variation selector, stay whole.
     */
    private fun emojis(line: String): List<String> = line.split(" ")

    val groups: List<Map<String, List<String>>> = listOf(
        mapOf("😀" to emojis("😀 😃 😄 😁 😆 😅 😂 🤣 😊 😇 🙂 🙃 😉 😌 😍 🥰 😘 😗 😙 😚 😋 😛 😝 😜 🤪 🤨 🧐 🤓 😎 🤩 🥳 😏 😒 😞 😔 😟 😕 🙁 😣 😖 😫 😩 🥺 😢 😭 😤 😠 😡")),
        mapOf("🤔" to emojis("🤔 🤭 🤫 🤥 😶 😐 😑 😬 🙄 😯 😦 😧 😮 😲 🥱 😴 🤤 😪 😵 🤐 🥴 🤢 🤮 🤧 😷 🤒 🤕 🤑 🤠 😈 👿 👻 💀 👽 🤖 💩")),
        mapOf("👍" to emojis("👍 👎 👌 ✌️ 🤞 🤟 🤘 🤙 👈 👉 👆 👇 ☝️ ✋ 🤚 🖐️ 🖖 👋 👏 🙌 👐 🤲 🙏 🤝 💪 ✍️ 👀 🧠 👶 🧒 👦 👧 🧑 👨 👩 🧓")),
        mapOf("❤️" to emojis("❤️ 🧡 💛 💚 💙 💜 🖤 🤍 🤎 💔 ❣️ 💕 💞 💓 💗 💖 💘 💝 💯 💢 💥 💫 💦 💨 🕳️ 💬 💭 💤 ✅ ❌ ❓ ❗ ⭐ 🌟 ✨ 🔥")),
        mapOf("🐶" to emojis("🐶 🐱 🐭 🐹 🐰 🦊 🐻 🐼 🐨 🐯 🦁 🐮 🐷 🐸 🐵 🙈 🙉 🙊 🐔 🐧 🐦 🐤 🦆 🦅 🦉 🐺 🐴 🦄 🐝 🦋 🐌 🐞 🐢 🐍 🐙 🐟")),
        mapOf("🍎" to emojis("🍎 🍐 🍊 🍋 🍌 🍉 🍇 🍓 🍒 🍑 🥭 🍍 🥥 🥝 🍅 🥑 🥦 🌽 🥕 🍞 🧀 🍳 🍔 🍟 🍕 🌭 🍜 🍣 🍦 🍰 🎂 🍫 🍬 ☕ 🍺 🍷")),
        mapOf("⚽" to emojis("⚽ 🏀 🏈 ⚾ 🎾 🏐 🏉 🎱 🏓 🏸 🥊 🎯 🎮 🎲 🎸 🎹 🎤 🎧 🎬 🎨 🏆 🥇 🎉 🎊 🎁 🎈 🚗 🚕 🚌 🚓 🚑 🚲 ✈️ 🚀 🚢 🏠")),
    )
}
