package com.dortano.core.model

enum class BolStatus { CANCELLED }
